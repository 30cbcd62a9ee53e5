/*
 * Shared constants: request method selectors, the Message.what values sent to handlers, negative
 * error codes that NetUpdatesTask returns in place of a result, and the database name and version.
 */
package com.bh.framework.common;

/**
 * 全局常量类
 */
public interface Constant
{
    /**
     * 是否为调试状态
     */
    boolean ISDEBUG = true;

    /**
     * GET请求类型
     */
    int GET = 0;
    /**
     * POST请求类型
     */
    int POST = 1;
    /**
     * NetUpdatesTask.onPostExecute sends DID_ERROR for Integer results and DID_SUCCEED for parsed
     * data or raw text, with the caller's flag in arg1.
     */
    int DID_START = 0;
    int DID_ERROR = 1;
    int DID_SUCCEED = 2;
    /**
     * 网络发生错误软编码
     */
    // 连接稍后重试
    int NET_ENABLED_CODE = -100;
    /**
     * 连接超时
     */
    int TIMEOUT_EXCEPTION_CODE = -1;
    /**
     * 套接字连接异常
     */
    int SOCKET_EXCEPTION_CODE = -2;
    /**
     * 数据读取错误
     */
    int EOF_EXCEPTION_CODE = -3;
    /**
     * 无法连接
     */
    int CONNECT_EXCEPTION_CODE = -4;
    /**
     * 端口不能绑定
     */
    int BIND_EXCEPTION_CODE = -5;
    /**
     * IO流读写错误
     */
    int IO_EXCEPTION_CODE = -6;
    /**
     * 网络中断
     */
    int HTTP_EXCEPTION_CODE = -7;
    /**
     * 未知的主机
     */
    int UNKNOWNHOST_EXCEPTION_CODE = -8;
    /**
     * 解析异常
     */
    int PARSE_EXCEPTION_CODE = -9;
    /**
     * 未知错误
     */
    int UNKNOWN_EXCEPTION_CODE = -10;
    /**
     * json解析无异常
     */
    int JSON_NO_ERROR_CODE = -10000;
    /**
     * json解析字符串异常
     */
    int JSON_STRING_ERROR = -10001;
    
    /**
     * 数据库名
     */
    public static final String DATEBASE_NAME = "agricultural.db";
  
    /**
     * 数据库版本
     */
    public static final int DATEBASE_VERSION = 1;
    
    Class<?>[] CLAZZ = new Class[] {};
}
