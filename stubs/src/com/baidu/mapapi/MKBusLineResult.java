// Stand-in for the Baidu map SDK's MKBusLineResult (only named as a type by the app).
package com.baidu.mapapi;

public class MKBusLineResult {
}
