// Stand-in for the Baidu map SDK's MKSuggestionResult (only named as a type by the app).
package com.baidu.mapapi;

public class MKSuggestionResult {
}
