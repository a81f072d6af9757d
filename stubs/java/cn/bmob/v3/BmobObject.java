package cn.bmob.v3;

/**
 * Stand-in for the Bmob backend SDK (not served by any registry): base of a table row. The
 * subclass's simple name is the table name, its fields are the columns.
 */
public class BmobObject {
    private String objectId, createdAt, updatedAt;
}
