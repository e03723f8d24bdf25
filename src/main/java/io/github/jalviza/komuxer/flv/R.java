package io.github.jalviza.komuxer.flv;

public final class R {
    private R() {}
}
