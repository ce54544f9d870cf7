/*
 * Handles one client connection: a non-local client gets the forbidden page, and otherwise
 * requests are read in a loop and routed to the assistant pages, a 501 page, session.serve(), or,
 * for method 4, a byte tunnel. The tunnel goes to the logging HTTPS proxy or to the target
 * directly, or through a configured upstream HTTPS proxy after its authentication challenges are
 * answered. In either tunnel a StreamPump thread copies server bytes to the client while this
 * thread copies client bytes to the server.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Collection;

public final class ConnectHandler extends RequestThread {

	ConnectHandler(ClientSession session) {
		super(session);
	}

	@Override
	public final void run() {
		WebAssistantSettings settings;
		HttpRequest request;
		CacheEntry httpsProxy;
		if (!session.isLocalClient()) {
			sendForbidden();
		} else {
			// Requests are taken one after another from the same connection while
			// session.isReady() holds; an exception from any branch ends the loop without a reply.
			try {do {
				session.readRequest();
				Url url = session.url;
				if (url.isDomainEmpty()) {
					if (relay == null) {
						relay = new AssistantRequestHandler(session);
					}
					relay.handleRequest(true); //must be assistant page
				} else if (session.request.hasMethod(0)) {
					sendNotImplemented();
				} else if (session.request.hasMethod(4)) {
					// The direct path is taken when logging is on or no upstream HTTPS proxy is
					// used; the socket target is then chosen by config.currentSite.useLogging, not
					// by this settings flag.
					if ((settings = ((Transfer) session).options).useLogging || !settings.useHttpsProxy) {
						try {
							HttpResponse response = new HttpResponse(200);
							response.addConnection("close");
							session.output.write(response.toBytes());
							session.output.flush();
							Socket conn;
							if (config.currentSite.useLogging) {
								conn = new Socket(config.proxyHost, config.portSSL); //connect client to own logging https proxy
								//lets the logging proxy find the real target of this connection
								CertificateKeyManager.portAliases.put(conn.getLocalPort(), session.url.authority);
							} else {
								conn = new Socket(session.url.host, session.url.port); //or alternatively connect client to real https server
							}
							OutputStream cOut = conn.getOutputStream();
							InputStream cIn = conn.getInputStream();
							new StreamPump(cIn, session.output).start();
							try {
								byte[] buffer = new byte[16368];
								int len;
								// Copies until the client closes its side or a read or write
								// fails; the finally then closes the server's output and the
								// client's input.
								while ((len = session.input.read(buffer, 0, 16368)) != -1) {
									cOut.write(buffer, 0, len);
									cOut.flush();
								}
							} catch (Exception skip) {
							} finally {
								try { if (cOut != null) cOut.close(); } catch (Exception skip) {}
								try { if (session.input != null) session.input.close(); } catch (Exception skip) {}
							}
						} catch (Exception skip) {
						}
					} else { //use remote https proxy
						HttpStreams proxyStreams = new HttpStreams();
						try {
							request = session.request;
							httpsProxy = ((Transfer) session).options.httpsProxy;
							request.setProxyCredentials(httpsProxy);
							Socket proxyConn = new Socket(httpsProxy.host, httpsProxy.port);
							proxyStreams.socket = proxyConn;
							ConnectionIo conn = new ConnectionIo();
							proxyStreams.pipes = conn;
							OutputStream ostream = proxyConn.getOutputStream();
							conn.output = ostream;
							HttpStreams.writeRequest(request, ostream);
							conn.handler = request;
							InputStream istream = proxyConn.getInputStream();
							conn.input = istream;
							HttpResponse response = HttpStreams.readResponse(istream);
							conn.responseWriter = response;
							// The response body is read so the stream is positioned after
							// it, both for an auth retry and for the tunnel bytes.
							byte[] body = response.hasStatusCode(200) ? null : HttpStreams.readBody(response, istream); // a 200 has no body: the tunnel follows
							conn.buffer = body;

							//analyse received header
							if (407 == conn.responseWriter.statusCode) {
								Collection<Header> proxyAuthenticate = conn.responseWriter.findAll("Proxy-Authenticate");
								boolean basicRequired = false;
								// A Basic challenge counts only when Basic credentials are
								// configured, and its AuthException waits until the NTLM handling
								// has run.
								if (httpsProxy.basicAuth != null) {
									for (Header header : proxyAuthenticate) {
										if (header.value instanceof String && ((String) header.value).startsWith("Basic")) {
											basicRequired = true;
										}
									}
								}
								if (httpsProxy.ntlmAuth != null) {
									for (Header header : proxyAuthenticate) {
										Serializable challenge;
										// For an NTLM challenge, the request's NTLM
										// Proxy-Authorization value is replaced by a message built
										// from that challenge and the request is sent again on the
										// same connection; a further 407 with an NTLM challenge
										// gives up with an AuthException.
										if ((challenge = header.value) instanceof String && ((String) challenge).startsWith("NTLM ")) {
											for (Header hdr : conn.handler.findAll("Proxy-Authorization")) {
												if (hdr.value instanceof String && ((String) hdr.value).startsWith("NTLM ")) {
													hdr.value = httpsProxy.buildNtlmType3((String) challenge);
													HttpStreams.writeRequest(conn.handler, conn.output);
													// This replaces response, so the status check and
													// the bytes sent to the browser below use the
													// retry's answer.
													response = HttpStreams.readResponse(conn.input);
													if (!response.hasStatusCode(200)) HttpStreams.readBody(response, conn.input); //read body but don't use
													if (response.hasStatusCode(407)) {
														for (Header hdr2 : response.findAll("Proxy-Authenticate")) {
															if ((challenge = hdr2.value) instanceof String && ((String) challenge).startsWith("NTLM")) {
																throw new AuthException("NTML");
															}
														}
													}
												}
											}
										}
									}
								}
								if (basicRequired) {
									throw new AuthException("Basic");
								}
							}
							// The proxy's answer to the CONNECT goes on to the browser.
							if (!response.hasStatusCode(200)) response.setContentLength(0);
							session.output.write(response.toBytes());
							session.output.flush();
							new StreamPump(conn.input, session.output).start();
							InputStream cIn = session.input;
							OutputStream cOut = conn.output;
							byte[] buffer = new byte[16368];
							int len;
							while ((len = cIn.read(buffer, 0, 16368)) != -1) {
								cOut.write(buffer, 0, len);
								cOut.flush();
							}
						} catch (Exception e) {
							// Only an authentication failure gets a reply: a ContentProcessor
							// built from the transfer's options is set as the session's fetch
							// before the auth-required page is sent, and other errors just end the
							// tunnel.
							if (e instanceof AuthException) {
								session.fetch = new ContentProcessor(session.request.method, session.url,
										null, ((Transfer) session).options.directories, ((Transfer) session).options.ruleArray,
										((Transfer) session).options.ruleListArray, ((Transfer) session).options.ruleMode,
										((Transfer) session).options.ruleSets);
								session.sendAuthRequired(e);
							}
						} finally {
							proxyStreams.close();
						}
					}
				} else if (url.port == config.proxyPort && url.isHost(config.proxyHost)) {
					if (relay == null) {
						relay = new AssistantRequestHandler(session);
					}
					relay.handleRequest(false);
				} else {
					session.serve();
				}
			} while (session.isReady());} catch (Exception skip) {}
		}
		session.closeConnection();
	}
}
