package com.lvrenyang.dsio;

public final class R {
    private R() {
    }
}
