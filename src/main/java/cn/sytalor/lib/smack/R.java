package cn.sytalor.lib.smack;

public final class R {
    private R() {

    }

}
