/*
 * Stores the proxy credentials for one host and port, together with the ready-made Authorization
 * header values derived from them. setBasicAuth encodes user and password into a Basic header.
 * setNtlmAuth stores the NTLM fields and builds the type 1 message header. buildNtlmType3 later
 * answers the server's type 2 challenge using those stored fields, so setNtlmAuth must be called
 * before it.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

//====================================================

public final class CacheEntry {

  public final String host;
  public final int port;

  public String basicAuth;
  public String ntlmAuth;

  private String domain;
  private String user;
  private String password;
  private String workstation;

  //==================================================

  public CacheEntry(
    String host, int port) {

    this.host = host;

    this.port = port;
  }

  //==================================================

  @Override
  public final String toString() {
    return host + ':' + port;
  }

  //==================================================

  final void setBasicAuth(
    String user, String password) {

    // Cleared first, so a call with both values null leaves no Basic header at all.
    basicAuth = null;

    if (user != null
    || password != null) {

      StringBuilder result =
        new StringBuilder(10 + 20);

      // User only gives "user:" with an empty password. Password only gives ":password".
      if (user != null) {
        result.append(user);
      }

      result.append(':');

      if (password != null) {
        result.append(password);
      }

      try {

        // Encodes the ISO-8859-1 bytes of "user:password"; for example user "a" and password "b"
        // give "Basic YTpi".
        basicAuth =
          new StringBuilder(6 + 24)
          .append("Basic ")
          .append( Base64.getEncoder()
            .encodeToString(
              result.toString().getBytes(
              StandardCharsets
              .ISO_8859_1)))
          .toString();
      }
      catch (Exception err) {
      }
    }
  }

  //==================================================

  final void setNtlmAuth(String domain,
    String user, String password,
    String workstation) {

    // Null arguments become empty strings, so the type 1 and type 3 messages never receive null.
    this.domain = domain != null
      ? domain : "";

    this.user = user != null
      ? user : "";

    this.password
      = password != null
      ? password : "";

    this.workstation = workstation != null
      ? workstation :

    "";

    byte[] content = (new NtlmType1Message(
      this.domain, this.workstation))
        .toBytes();


    ntlmAuth =
      new StringBuilder(5 + 20)
        .append("NTLM ")
        .append(Base64.getEncoder()
           .encodeToString(content))
      .toString();
  }

  //==================================================

  final String buildNtlmType3(
    String ntlmType2)
  throws IOException {

    // Drops the first five characters, the "NTLM " prefix of the challenge header value; the
    // argument must be at least that long.
    String type2Base64 =
      ntlmType2.substring(5);

    NtlmType2Message type2 =
      new NtlmType2Message(
        Base64.getDecoder()
        .decode(
          type2Base64.getBytes(
          StandardCharsets
          .US_ASCII)));

    NtlmType3Message type3 =
      new NtlmType3Message(
        type2, this.user,
        this.workstation,
        this.domain,
        this.password);

    byte[] message3 = type3.toBytes();

    return new StringBuilder(5+24)
      .append("NTLM ")
      .append(Base64.getEncoder()
        .encodeToString(message3))
      .toString();

  }

  //==================================================
}
