package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class UrlTest {
  @Test
  public void proxyRequestUrlSplitsIntoItsParts() {
    Url url = new Url("http://user:pw@www.example.com:8080/a/b.html?x=1#frag");
    assertEquals(Protocol.HTTP, url.scheme);
    assertEquals("user", url.user);
    assertEquals("pw", url.password);
    assertEquals(8080, url.port);
    assertEquals("/a/", url.getDirectory());
    assertEquals("b.html", url.getFile());
    assertEquals("x=1", url.getQuery());
    assertFalse(url.spec.contains("#"));
  }

  @Test
  public void folderUrlWithoutFileHasRootDirectory() {
    Url url = new Url("http://www.example.com");
    assertEquals("/", url.getDirectory());
    assertNull(url.getFile());
    assertNull(url.query);
  }
}
