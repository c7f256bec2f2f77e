package com.yandex.mobile.metricapluginunity;

public final class R {}
