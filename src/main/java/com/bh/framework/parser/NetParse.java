package com.bh.framework.parser;

import java.util.List;

/**
 * 请求网络解析数据的接口类
 */
public interface NetParse<T> {
    /**
     * 解析字符串，返回T类型实例
     *
     */
    T parseData(String data);


    /**
     * 解析字符串，返回T类型list
     *
     */
    List<T> parseData2List(String data);
}
