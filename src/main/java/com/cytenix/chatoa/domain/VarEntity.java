/*
 * Serializable holder of seven string fields, all null until assigned.
 */
package com.cytenix.chatoa.domain;

import java.io.Serializable;

public class VarEntity implements Serializable {

    public String VAR_KEY;
    public String VAR_TYPE;
    public String VAR_DESCRIPTION;
    public String VAR_ISNOTEMPTY;
    public String VAR_VALUE;
    public String VAR_NAME;
    public String VAR_ISDESCRIPTION;

}
