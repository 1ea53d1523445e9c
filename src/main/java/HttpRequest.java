import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One request to the online high-score server, run on its own thread.
 *
 * The server address is the MIDlet property "Score-URL" (a JAD attribute); without it every
 * request ends with an "ERROR" response. A request with postData is sent as a form POST
 * (action=register... or action=submit...); without postData it is a GET, which the server
 * answers with the top-10 list.
 *
 * Lifecycle: IDLE --start()--> RUNNING --reply--> DONE --finish()--> FINISHED --clear()--> IDLE.
 * cancel() goes back to IDLE from RUNNING or DONE, and the running worker's late result is
 * dropped. Once complete, response is never null or empty: a failure gives "ERROR ...".
 */
public class HttpRequest
{
	private static final int IDLE = 0;
	private static final int RUNNING = 1;
	private static final int DONE = 2;
	private static final int FINISHED = 3;

	/** Form body of the next request; start() takes it and clears the field. */
	public String postData;
	public String response = "";
	/** Progress text, shown while the request runs. */
	public String statusText = "";

	private int state = IDLE;
	// Each start() and cancel() counts up; a worker whose number is no longer current is ignored
	private int generation;

	public synchronized void start()
	{
		// The worker keeps its own number, so after a cancel() or a newer start() its status and
		// result writes are dropped.
		final int gen = ++generation;
		// Read and cleared under the lock, so a postData set for the next request is never sent by
		// this one.
		final String body = postData;
		postData = null;
		response = "";
		statusText = "Connecting...";
		state = RUNNING;
		new Thread()
		{
			public void run()
			{
				perform(gen, body);
			}
		}.start();
	}

	public synchronized void cancel()
	{
		++generation;
		state = IDLE;
		response = "";
		statusText = "";
	}

	/** True from start() until finish() or cancel(). */
	public synchronized boolean isRunning()
	{
		return state == RUNNING || state == DONE;
	}

	/** True once the reply (or the error) is in response and finish() has not been called. */
	public synchronized boolean isComplete()
	{
		return state == DONE;
	}

	/** The caller has taken the result; response is kept until clear(). */
	public synchronized void finish()
	{
		// Does nothing unless a result is waiting.
		if (state == DONE)
			state = FINISHED;
	}

	public synchronized void clear()
	{
		response = "";
		// In any state but FINISHED only the response is emptied.
		if (state == FINISHED)
			state = IDLE;
	}

	private synchronized void setStatus(int gen, String text)
	{
		if (gen == generation)
			statusText = text;
	}

	private void perform(int gen, String body)
	{
		String result;
		HttpConnection connection = null;
		try
		{
			String url = SpaceFalconCommanderDemo.getMIDlet().getAppProperty("Score-URL");
			if (url == null)
				throw new IOException("no Score-URL set");

			connection = (HttpConnection) Connector.open(url);
			// Null or empty postData makes this a GET.
			if (body != null && body.length() > 0)
			{
				// getBytes() uses the platform encoding; Content-Length counts those bytes, not
				// the chars.
				byte[] data = body.getBytes();
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("Content-Length", String.valueOf(data.length));
				setStatus(gen, "Sending...");
				OutputStream out = connection.openOutputStream();
				out.write(data);
				out.close();
			}

			setStatus(gen, "Receiving...");
			int code = connection.getResponseCode();
			if (code != HttpConnection.HTTP_OK)
				throw new IOException("HTTP " + code);

			InputStream in = connection.openInputStream();
			StringBuffer text = new StringBuffer();
			int c;
			// Each byte becomes one char, values 0 to 255, with no decoding.
			while ((c = in.read()) != -1)
				text.append((char) c);
			in.close();

			// An empty reply would be read as an empty top-10 list with no names
			result = text.length() > 0 ? text.toString() : "ERROR empty reply";
		}
		catch (Exception e)
		{
			// Runtime exceptions land here too, so a current worker always reaches DONE with a
			// non-empty response.
			result = "ERROR " + e;
		}
		finally
		{
			// A failure to close is ignored; the result is already decided.
			try
			{
				if (connection != null)
					connection.close();
			}
			catch (IOException e) {}
		}

		synchronized (this)
		{
			// Check and writes under one lock, so a cancel() cannot come between them and be
			// overwritten.
			if (gen == generation)
			{
				response = result;
				statusText = "Done";
				state = DONE;
			}
		}
	}
}
