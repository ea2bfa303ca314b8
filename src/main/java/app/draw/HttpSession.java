package app.draw;

/**
 * The client's HTTP session: the agent name it sends and its timeouts.
 */
public class HttpSession {
	public String agent;
	public double version;
	public double timeout;

	public HttpSession(String agent, double version, double timeout) {
		this.agent = agent;
		this.version = version;
		this.timeout = timeout;
	}
}
