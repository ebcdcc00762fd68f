/*
 * Launches the Equinox framework inside the test JVM and copies everything written to System.out
 * into output. The bundles are the jars in target/run plus target/test-classes. start must run
 * once per class before the tests; it returns when the welcome part shows. The tests then use
 * drive, which hands commands to Driver in the program, and await, which polls output or any
 * condition.
 */
package synetia.pub400;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts the program in this JVM as the start script does, with the test bundle of target/test-classes whose
 * Driver works it, and collects what it prints.
 */
abstract class ProgramTest {

	/**
	 * A StringBuffer, since program threads append to it while the test thread reads it. It is
	 * static and is never cleared, so it collects output from the start of the JVM.
	 */
	static final StringBuffer output = new StringBuffer();

	static void start(String connections, String... arguments) throws Exception {
		Path dir = Files.createTempDirectory("pub400");
		PrintStream console = System.out;
		// Each byte goes both to the real console and into output; autoflush is on.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				output.append((char) b);
			}
		}, true));
		String bundles;
		// org.eclipse.osgi- is skipped because it is the framework itself. Felix SCR gets start
		// level 2 and is started, synetia.ui- is started, and the others are only installed, for
		// example "reference:file:/.../org.apache.felix.scr-X.jar@2:start".
		try (Stream<Path> jars = Files.list(Path.of("target/run"))) {
			bundles = Stream.concat(jars, Stream.of(Path.of("target/test-classes"))).map(path -> {
				String name = path.getFileName().toString();
				return name.startsWith("org.eclipse.osgi-") ? "" : "reference:" + path.toUri()
						+ (name.startsWith("org.apache.felix.scr-") ? "@2:start" : name.startsWith("synetia.ui-") ? "@start" : "");
			}).filter(bundle -> !bundle.isEmpty()).collect(Collectors.joining(","));
		}
		// Each run gets fresh configuration and workspace areas in a new temporary directory.
		// synetia.connections names a file written here with the given text, which the
		// ConnectionManager stub reads at construction.
		EclipseStarter.setInitialProperties(Map.of("osgi.configuration.area", dir + "/configuration",
				"osgi.instance.area", dir + "/workspace", "osgi.bundles", bundles,
				"org.osgi.framework.system.capabilities.extra", "osgi.extender;osgi.extender=osgi.serviceloader.processor;version:Version=1.0.0",
				"synetia.connections", Files.writeString(dir.resolve("connections"), connections).toString()));
		// The E4 application uses the application model of synetia.ui. Extra arguments are
		// appended, for example "-debug .options" from Pub400Test.
		String[] args = Stream.concat(Stream.of("-application", "org.eclipse.e4.ui.workbench.swt.E4Application",
				"-applicationXMI", "synetia.ui/Application.e4xmi", "-clearPersistedState", "-consoleLog"), Stream.of(arguments))
				.toArray(String[]::new);
		// EclipseStarter.run blocks until the application ends, so it runs on its own thread; its
		// exceptions are only printed.
		new Thread(() -> {
			try {
				EclipseStarter.run(args, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		// "tl;dr" is a text of the welcome part, so this waits until that part is rendered.
		await(() -> drive("widgets").contains("tl;dr"), "the welcome part");
	}

	/**
	 * Has the Driver run a command in the program; empty while the workbench is not up.
	 */
	@SuppressWarnings("unchecked")
	static String drive(String command) throws Exception {
		if (!EclipseStarter.isRunning()) {
			return "";
		}
		// Driver is loaded from the bundle synetia.pub400.tests, so its OSGi and e4 types resolve
		// through that bundle's class loader. The cast to Function works because
		// java.util.function comes from the JDK for both sides. A new instance is made on each
		// call.
		Class<?> driver = Arrays.stream(EclipseStarter.getSystemBundleContext().getBundles())
				.filter(bundle -> "synetia.pub400.tests".equals(bundle.getSymbolicName())).findFirst().orElseThrow()
				.loadClass("synetia.pub400.Driver");
		return ((Function<String, String>) driver.getConstructor().newInstance()).apply(command);
	}

	static void await(String printed) throws Exception {
		await(() -> output.toString().contains(printed), printed);
	}

	static void await(Callable<Boolean> condition, String what) throws Exception {
		// Polls every 100 ms for up to 30 seconds; fail throws, which ends the loop. An exception
		// from the condition also ends the wait.
		long end = System.currentTimeMillis() + 30_000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("waited in vain for " + what);
			}
			Thread.sleep(100);
		}
	}
}
