/*
 * Serializable holder pairing a cost id with a cost name.
 */
package com.cytenix.chatoa.domain;

import java.io.Serializable;

/**
 * 费用类型
 */

public class CostItem implements Serializable {

    public String costId;
    public String costName;

}
