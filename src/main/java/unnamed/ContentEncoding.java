package unnamed;

/**
 * Integer codes of the Content-Encoding of a response body.
 */
final class ContentEncoding {

    public static final int IDENTITY = 0, NONE = IDENTITY, GZIP = 1, BROTLI = 2;

    private ContentEncoding() {
    }
}
