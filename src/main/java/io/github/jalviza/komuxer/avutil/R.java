package io.github.jalviza.komuxer.avutil;

public final class R {
    private R() {}
}
