package com.cytenix.chatoa.activity.work;

/** The reject form: the approval form posting to the reject path. */
public class RejectWorkFlowActivity extends AgreeWorkFlowActivity {

    @Override
    protected String path() {
        return "restapi/workflow/reject";
    }
}
