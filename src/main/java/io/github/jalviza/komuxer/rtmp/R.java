package io.github.jalviza.komuxer.rtmp;

public final class R {
    private R() {}
}
