package io.github.jalviza.komuxer.amf;

public final class R {
    private R() {}
}
