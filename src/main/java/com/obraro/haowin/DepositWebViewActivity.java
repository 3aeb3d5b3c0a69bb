package com.obraro.haowin;

/** The deposit page ("url", "title" extras), shown like any other site page. */
public class DepositWebViewActivity extends GeneralWebViewActivity {
}
