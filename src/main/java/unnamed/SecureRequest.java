package unnamed;

import java.io.IOException;

final class SecureRequest extends HttpRequest {
	private ClientSession owner;
	SecureRequest(ClientSession owner) {
		super();
		this.owner = owner;
	}
	@Override
	public final String parseRequestLine(String line) throws IOException {
		String out = super.parseRequestLine(line);
		String host;
		if((host = getValue("Host")) != null && !out.startsWith("https://")) {
			out = new StringBuilder(6 + host.length() + out.length()).append("https://").append(host).append(out).toString();
		}
		return out;
	}
}
