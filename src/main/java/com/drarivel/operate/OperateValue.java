/*
 * Codes for the operate table's type and subtype columns; each settings row click records
 * TYPE_USER_SET with one subtype.
 */
package com.drarivel.operate;

// Types and subtypes of the usage records.
public class OperateValue
{
    public static final int TYPE_USER_SET = 1;

    public static final int SUBTYPE_USER_SET_SETFONT = 1;
    public static final int SUBTYPE_USER_SET_LOADPIC = 2;
    public static final int SUBTYPE_USER_SET_CLEAR = 3;
    public static final int SUBTYPE_USER_SET_UPDATE = 4;
}
