import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Online account, high-score submission and TOP 10 through the running MIDlet, against the
 * stand-in server stubs/ScoreServer.java (started as a child process on a free port) or, for the
 * error paths, no server or a server that answers late. The game finds the server through the
 * Score-URL property of a temp JAD.
 */
public class OnlineTest
{
	/**
	 * Bound for every wait on a screen, a buffer, a message or the server log, so a lost reply
	 * fails the test instead of hanging it.
	 */
	private static final long REPLY_TIMEOUT_MS = 10000;
	// The game's own wording of a successful submission
	private static final String SUBMITTED = "High score sumbitted! [OK]";

	/**
	 * Null in tests that start no score server process, so stopServers skips it.
	 */
	private Process stub;
	// Lines the stand-in prints: its start line, then one "METHOD [body] -> reply" per request
	private final List<String> stubLog = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Used only by cancelDropsLateReply; its handler holds each reply until answer is counted
	 * down.
	 */
	private HttpServer lateServer;
	private final CountDownLatch answer = new CountDownLatch(1);

	@After
	public void stopServers() throws InterruptedException
	{
		if (stub != null)
		{
			stub.destroy();
			// Waiting for the exit lets the process release its port before the next test starts
			// another.
			stub.waitFor();
		}
		if (lateServer != null)
		{
			// A handler may still be blocked on answer; releasing it first lets the server stop.
			// Counting down a latch already at zero does nothing, so the test's own countDown does
			// no harm.
			answer.countDown();
			lateServer.stop(0);
		}
	}

	/** Job 1: High Score -> Submit without an account -> the account form, typed by multi-tap. */
	@Test
	public void createAccountByMultiTapKeepsIt() throws Exception
	{
		startGame(startStub());
		openAccountForm();
		assertEquals("You need an online account to submit your high scores", MidletHarness.get("statusMessage"));

		// 2 2 = B, 3 = D; LEFT deletes the D and the next 3 starts a new character (D, not E)
		digits("223");
		// Keys are handled by the game thread after hit returns, so text polls until the buffer
		// matches.
		text("userNameBuffer", "BD");
		MidletHarness.act(Canvas.LEFT);
		text("userNameBuffer", "B");
		digits("3");
		// four presses of 4 reach the digit
		digits("4444");
		text("userNameBuffer", "BD4");
		// the password starts on the same key at once: a new character in the new field
		MidletHarness.act(Canvas.DOWN);
		// 7 cycles P Q R S 7
		digits("456777778");
		text("passwordBuffer", "GJM7T");
		MidletHarness.act(Canvas.DOWN);
		MidletHarness.act(Canvas.FIRE);

		// The reply comes back asynchronously; screen 1 shows again once it has arrived.
		MidletHarness.waitForScreen(1, REPLY_TIMEOUT_MS);
		message("Account successfully created [OK]");
		assertEquals("BD4", SpaceFalconCommanderDemo.getMIDlet().userName);
		assertEquals("GJM7T", SpaceFalconCommanderDemo.getMIDlet().userPassword);
		// Index 0, because this test sends no setup request of its own.
		assertRequest(0, "[action=register&username=BD4&password=GJM7T] -> OK");
	}

	/** Job 1's rules: name of 2 and password of 4 characters at least, and a name not taken. */
	@Test
	public void createAccountNeedsLongEnoughEntriesAndAFreeName() throws Exception
	{
		String url = startStub();
		// This registration is request 0, so the game's attempt with the same name is request 1.
		assertEquals("OK", post(url, "action=register&username=AD&password=WXYZ"));
		startGame(url);
		openAccountForm();

		// name "A", password "GJMP": nothing is sent
		digits("2");
		MidletHarness.act(Canvas.DOWN);
		digits("4567");
		MidletHarness.act(Canvas.DOWN);
		MidletHarness.act(Canvas.FIRE);
		// name "AD", password "GJM": nothing is sent
		MidletHarness.act(Canvas.UP);
		MidletHarness.act(Canvas.UP);
		digits("3");
		MidletHarness.act(Canvas.DOWN);
		MidletHarness.act(Canvas.LEFT);
		text("passwordBuffer", "GJM");
		MidletHarness.act(Canvas.DOWN);
		MidletHarness.act(Canvas.FIRE);
		// password "GJMT": sent, and the name is taken
		MidletHarness.act(Canvas.UP);
		digits("8");
		MidletHarness.act(Canvas.DOWN);
		MidletHarness.act(Canvas.FIRE);

		message("Username already exists [USERNAME_ALREADY_EXISTS]");
		// A refused name keeps the account form (screen 5) and stores no user name.
		assertEquals(5, MidletHarness.num("currentScreen"));
		assertEquals("", SpaceFalconCommanderDemo.getMIDlet().userName);
		assertRequest(1, "[action=register&username=AD&password=GJMT] -> USERNAME_ALREADY_EXISTS");
	}

	/** Job 2: with an account, Submit on screen 1 and Yes on the new-highscore prompt send the score. */
	@Test
	public void submitHighScoreSendsItAndShowsReply() throws Exception
	{
		String url = startStub();
		post(url, "action=register&username=AD&password=GJMP");
		startGame(url);
		SpaceFalconCommanderDemo midlet = SpaceFalconCommanderDemo.getMIDlet();
		// Credentials are set directly, so the game sends only the submission; the registration
		// above is request 0.
		midlet.userName = "AD";
		midlet.userPassword = "GJMP";
		midlet.highScore = 4321;
		midlet.highScoreLevel = 3;

		openHighScore();
		assertEquals("You can submit your high scores or get the World TOP 10 scores", MidletHarness.get("statusMessage"));
		// DOWN then FIRE picks Submit here; UP then FIRE picks Get TOP 10.
		MidletHarness.act(Canvas.DOWN);
		MidletHarness.act(Canvas.FIRE);
		message(SUBMITTED);
		assertRequest(1, "[action=submit&username=AD&password=GJMP&hiscore=4321&level=3] -> OK");

		// a later game ends with a better score: the game shows the new-highscore prompt
		midlet.highScore = 5000;
		midlet.highScoreLevel = 4;
		// Screen 7 is the new-highscore prompt, and FIRE answers Yes.
		midlet.OnShowNewHighscore();
		MidletHarness.waitForScreen(7, REPLY_TIMEOUT_MS);
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitForScreen(1, REPLY_TIMEOUT_MS);
		message(SUBMITTED);
		// Request 2, after the registration (0) and the first submission (1).
		assertRequest(2, "[action=submit&username=AD&password=GJMP&hiscore=5000&level=4] -> OK");
	}

	/** Job 2's branches: no account opens the account screens; a wrong password is refused. */
	@Test
	public void submitNeedsAValidAccount() throws Exception
	{
		String url = startStub();
		post(url, "action=register&username=AD&password=GJMP");
		startGame(url);
		SpaceFalconCommanderDemo midlet = SpaceFalconCommanderDemo.getMIDlet();
		// No user name is set, so Yes on the prompt leads through screen 8 to the account screen
		// instead of sending.
		midlet.highScore = 4321;

		midlet.OnShowNewHighscore();
		MidletHarness.waitForScreen(7, REPLY_TIMEOUT_MS);
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitForScreen(8, REPLY_TIMEOUT_MS);
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitForScreen(5, REPLY_TIMEOUT_MS);
		assertEquals("You need a free online account to submit the high score", MidletHarness.get("statusMessage"));

		// The name exists on the server, but its password there is GJMP, so the submission is
		// refused.
		midlet.userName = "AD";
		midlet.userPassword = "WXYZ";
		MidletHarness.act(Canvas.UP);
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitForScreen(1, REPLY_TIMEOUT_MS);
		MidletHarness.act(Canvas.DOWN);
		MidletHarness.act(Canvas.FIRE);
		message("Invalid username and/or password [INVALID_USER]");
		assertRequest(1, "[action=submit&username=AD&password=WXYZ&hiscore=4321&level=0] -> INVALID_USER");
	}

	/** Job 3: Get TOP 10 shows the server's list, best first, on screen 6. */
	@Test
	public void topTenListsNamesAndScores() throws Exception
	{
		String url = startStub();
		// Six setup requests take numbers 0 to 5, so the game's list request is number 6.
		post(url, "action=register&username=ZED&password=PASS");
		post(url, "action=register&username=AMY&password=PASS");
		post(url, "action=register&username=BOB&password=PASS");
		// Scores are submitted out of rank order, so the order shown has to come from the reply,
		// which is best first.
		post(url, "action=submit&username=ZED&password=PASS&hiscore=500&level=2");
		post(url, "action=submit&username=AMY&password=PASS&hiscore=900&level=5");
		post(url, "action=submit&username=BOB&password=PASS&hiscore=700&level=4");
		startGame(url);

		openHighScore();
		MidletHarness.act(Canvas.UP);
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitForScreen(6, REPLY_TIMEOUT_MS);
		assertEquals(3, MidletHarness.num("topScoreCount"));
		String[] names = (String[]) MidletHarness.get("topScoreNames");
		String[] scores = (String[]) MidletHarness.get("topScoreValues");
		assertEquals("AMY 900, BOB 700, ZED 500", names[0] + " " + scores[0] + ", " + names[1] + " " + scores[1] + ", " + names[2] + " " + scores[2]);
		// Each entry is name#score ended by $, split into topScoreNames and topScoreValues.
		assertRequest(6, "GET [] -> AMY#900$BOB#700$ZED#500$");

		MidletHarness.hit(MidletHarness.digit(0));
		MidletHarness.waitForScreen(1, REPLY_TIMEOUT_MS);
	}

	/** No server: the account form and the submission each show an ERROR reply; the game goes on. */
	@Test
	public void unreachableServerShowsError() throws Exception
	{
		// freePort closes its socket, so nothing listens on this port and every request fails.
		startGame("http://localhost:" + freePort() + "/");
		openAccountForm();
		digits("23");
		MidletHarness.act(Canvas.DOWN);
		digits("4567");
		MidletHarness.act(Canvas.DOWN);
		MidletHarness.act(Canvas.FIRE);
		// Only the prefix is fixed; the error detail after "ERROR " is not checked.
		messageStarts("Failed to create account [ERROR ");
		assertEquals("", SpaceFalconCommanderDemo.getMIDlet().userName);

		SpaceFalconCommanderDemo.getMIDlet().userName = "AD";
		SpaceFalconCommanderDemo.getMIDlet().userPassword = "GJMP";
		MidletHarness.act(Canvas.DOWN);
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitForScreen(1, REPLY_TIMEOUT_MS);
		MidletHarness.act(Canvas.DOWN);
		MidletHarness.act(Canvas.FIRE);
		messageStarts("Failed to submit high score [ERROR ");
	}

	/** Backing out with 0 cancels a running submission; its reply, coming later, is dropped. */
	@Test
	public void cancelDropsLateReply() throws Exception
	{
		final CountDownLatch arrived = new CountDownLatch(1);
		// Port 0 lets the system choose a free port; the port is read back below.
		lateServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lateServer.createContext("/", exchange -> {
			// Tells the test that the game's request has reached the server while its reply is
			// still held.
			arrived.countDown();
			try
			{
				answer.await();
			}
			catch (InterruptedException e)
			{
				// The interrupt flag is restored, and the handler still answers "OK".
				Thread.currentThread().interrupt();
			}
			// Length 2 matches the two bytes of "OK" written below.
			exchange.sendResponseHeaders(200, 2);
			OutputStream out = exchange.getResponseBody();
			out.write("OK".getBytes("UTF-8"));
			out.close();
		});
		lateServer.start();
		startGame("http://localhost:" + lateServer.getAddress().getPort() + "/");
		SpaceFalconCommanderDemo.getMIDlet().userName = "AD";
		SpaceFalconCommanderDemo.getMIDlet().userPassword = "GJMP";

		openHighScore();
		MidletHarness.act(Canvas.DOWN);
		MidletHarness.act(Canvas.FIRE);
		assertTrue("the submission reached the server", arrived.await(REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS));
		// 0 backs out while the reply is held, which cancels the submission; screen 0 is the main
		// menu.
		MidletHarness.hit(MidletHarness.digit(0));
		MidletHarness.waitForScreen(0, REPLY_TIMEOUT_MS);
		// High Score is reopened and its message recorded; the late reply must leave that message
		// as it is.
		openHighScore();
		final String shown = (String) MidletHarness.get("statusMessage");

		answer.countDown();
		// Waits up to the timeout for each request thread, found by its class name, so the reply
		// has been read before the checks.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith("HttpRequest$"))
				t.join(REPLY_TIMEOUT_MS);
		// two blinks of the marker: the game loop has run since the reply came in
		final long blinks = MidletHarness.num("blinkCounter");
		// The wait also ends if the screen leaves 1, which the next assertion then reports.
		MidletHarness.waitFor("two blinks", REPLY_TIMEOUT_MS, () -> MidletHarness.num("currentScreen") != 1 || MidletHarness.num("blinkCounter") >= blinks + 2);
		assertEquals(1, MidletHarness.num("currentScreen"));
		assertEquals(shown, MidletHarness.get("statusMessage"));
		HttpRequest request = (HttpRequest) MidletHarness.get("request");
		assertFalse(request.isRunning());
		// The cancelled request keeps nothing of the late "OK".
		assertEquals("", request.response);
	}

	// ---- helpers

	/** Starts the stand-in on a free port and returns its URL. */
	private String startStub() throws Exception
	{
		int port = freePort();
		// Runs the server's source file with the JVM running these tests. Merging stderr puts its
		// errors into stubLog too.
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream(), "UTF-8"));
		// The output has to be drained, or a full pipe could block the child. The daemon thread
		// ends once the destroyed process closes the stream.
		Thread reader = new Thread(() -> {
			try
			{
				String line;
				while ((line = out.readLine()) != null)
					stubLog.add(line);
			}
			catch (IOException e)
			{
			}
		});
		reader.setDaemon(true);
		reader.start();
		// The long wait covers compiling the source file before the server listens.
		MidletHarness.waitFor("the stand-in server", 30000, () -> !stubLog.isEmpty());
		// Any other first line, an error for instance, fails with that line as the message.
		assertTrue(stubLog.get(0), stubLog.get(0).startsWith("score stand-in listening"));
		return "http://localhost:" + port + "/";
	}

	/**
	 * Waits for the stand-in's request number i (0 = the first, setup ones included) and checks its
	 * logged "[body] -> reply". The stand-in serves one request at a time, so a request sent that
	 * should not have been shifts the numbers.
	 */
	private void assertRequest(final int i, String expected)
	{
		MidletHarness.waitFor("request " + i + " at the stand-in", REPLY_TIMEOUT_MS, () -> stubLog.size() > i + 1);
		String line = stubLog.get(i + 1);
		assertTrue(line, line.endsWith(expected));
	}

	/** Setup: a request of the test's own to the stand-in. */
	private static String post(String url, String body) throws IOException
	{
		// setDoOutput makes HttpURLConnection send a POST; only the first line of the reply is
		// returned.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		String reply = in.readLine();
		in.close();
		return reply;
	}

	private static int freePort() throws IOException
	{
		// Binding port 0 gets an unused port from the system; the socket is closed so the game or
		// the server can bind it.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** Starts the MIDlet with Score-URL set to url, answers No to "Enable music?", waits for the main menu. */
	private static void startGame(String url) throws IOException
	{
		File jad = File.createTempFile("online", ".jad");
		jad.deleteOnExit();
		// The JAD holds only the Score-URL line; the file is deleted when the JVM exits.
		Files.write(jad.toPath(), ("Score-URL: " + url + "\n").getBytes("UTF-8"));
		MidletHarness.startToMainMenu(jad.getPath(), false);
	}

	/** Main menu -> High Score (the hidden "Continue" is skipped). */
	private static void openHighScore()
	{
		MidletHarness.choose(MidletHarness.HIGH_SCORE);
		MidletHarness.waitForScreen(1, REPLY_TIMEOUT_MS);
	}

	/** High Score -> Submit without an account -> the account form (screen 5). */
	private static void openAccountForm()
	{
		openHighScore();
		MidletHarness.act(Canvas.DOWN);
		MidletHarness.act(Canvas.FIRE);
		MidletHarness.waitForScreen(5, REPLY_TIMEOUT_MS);
	}

	private static void digits(String keys)
	{
		// Each character must be a digit; '7' - '0' gives key 7.
		for (int i = 0; i < keys.length(); i++)
			MidletHarness.hit(MidletHarness.digit(keys.charAt(i) - '0'));
	}

	private static void text(final String buffer, final String expected)
	{
		// The buffer is compared through toString, so any character-sequence field works.
		MidletHarness.waitFor(buffer + " \"" + expected + "\"", REPLY_TIMEOUT_MS, () -> expected.equals(MidletHarness.get(buffer).toString()));
	}

	private static void message(String expected)
	{
		// The prefix wait is for the whole text; the equality check then fails if the message is
		// longer.
		messageStarts(expected);
		assertEquals(expected, MidletHarness.get("statusMessage"));
	}

	private static void messageStarts(final String prefix)
	{
		try
		{
			// String.valueOf turns a null message into "null" instead of throwing.
			MidletHarness.waitFor("message", REPLY_TIMEOUT_MS, () -> String.valueOf(MidletHarness.get("statusMessage")).startsWith(prefix));
		}
		catch (AssertionError e)
		{
			// On timeout this assertion fails with the message actually shown next to the expected
			// prefix.
			assertEquals(prefix + "...", MidletHarness.get("statusMessage"));
		}
	}

}
