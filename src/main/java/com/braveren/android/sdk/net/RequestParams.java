package com.braveren.android.sdk.net;

import java.util.LinkedHashMap;

// POST 表单参数
public class RequestParams extends LinkedHashMap<String, String> {
}
