package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

/**
 * Stand-in for the Bmob backend SDK (not served by any registry): answer of a query, on the main
 * thread. The row type is read from the subclass's type argument (new FindListener<Row>() {..}).
 */
public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
