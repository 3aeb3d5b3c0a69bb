package com.obraro.util;

import java.util.HashMap;
import java.util.Map;

public class Constant {
    /** Built-in site address per flavor; empty, the site comes from the QR scan. */
    public static final Map<String, String> clientUrlMap = new HashMap<>();
}
