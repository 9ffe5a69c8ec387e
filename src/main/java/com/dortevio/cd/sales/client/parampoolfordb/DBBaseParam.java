/*
 * Generic holder that carries one object or a list, an operation kind and an affected count
 * between database callers.
 */
package com.dortevio.cd.sales.client.parampoolfordb;

import java.util.ArrayList;
import java.util.List;

/**
 * 和处理事件交互
 */
public class DBBaseParam<T> {
    public int handleType;
    public T object;
    public List<T> objects = new ArrayList<T>();
    public int affectedNum;
}
