/*
 * Starts the program once for the class. The connections file holds two pub400.com entries in
 * different case and one other system, and -debug reads .options. The tests check the printed log,
 * the model and widgets listed by the Driver, and what pressing buttons and links produces. The
 * tests share one running program, so what one test creates or deletes stays visible to the later
 * ones.
 */
package synetia.pub400;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program started with the debug options on and connections to pub400.com, PUB400.COM and another system.
 */
class Pub400Test extends ProgramTest {

	/**
	 * Holds the bundle's translated texts, so every value can be looked for on the welcome part
	 * and two of them used as link prefixes.
	 */
	static final Properties texts = new Properties();

	@BeforeAll
	static void startProgram() throws Exception {
		texts.load(new FileReader("target/classes/OSGI-INF/l10n/bundle.properties"));
		start("a=pub400.com\nb=PUB400.COM\nc=another.example\n", "-debug", ".options");
	}

	@Test
	void bundleStartSetsTheFlag() {
		// The program runs in this JVM, so a system property set by the bundle is readable here.
		assertEquals("true", System.getProperty("synetia.pub400"));
	}

	@Test
	void productNameIsRegistered() throws Exception {
		await("Product registered: SyneTia for pub400.com\n");
	}

	@Test
	void explorerLoadedHidesNewAndDeleteAndKeepsPub400InAnyCase() throws Exception {
		await("Connection deleted: c another.example");
		String model = drive("model");
		// Expects exactly 7 toolbar or menu items that are both invisible and not to be rendered.
		assertEquals(7, model.lines().filter(item -> item.endsWith(" false false")).count(), model);
		// (?s) lets the dot cross lines. The pattern fails the test if a or b was deleted or a new
		// pub400 connection was created.
		assertFalse(output.toString().matches("(?s).*(deleted: [ab] |created: pub400 ).*"));
	}

	@Test
	void connectionToAnotherSystemIsDeletedWhenCreated() throws Exception {
		System.gc();
		drive("create created.example");
		await("Connection deleted: created.example");
	}

	@Test
	void welcomePartShowsTranslatedTextsButtonsAndLinks() throws Exception {
		String widgets = drive("widgets");
		texts.values().forEach(text -> assertTrue(widgets.contains((String) text), (String) text));
		for (String line : List.of("tl;dr", "  -  Too long; didn't read", "tool Videos true", "tool New connection true",
				"tool Website true", "tool User guide true", "tool E-mail the helpdesk true", "http://pub400.com", "RZKH")) {
			assertTrue(widgets.contains(line + "\n"), line);
		}
	}

	@Test
	void welcomeButtonsOpenTheirTargetsOrTheWizard() throws Exception {
		// Presses are queued asynchronously, so the awaits below wait for each URL and do not
		// depend on order.
		for (String button : List.of("Videos", "Website", "User guide", "E-mail the helpdesk")) {
			drive("press " + button);
		}
		await("URL opened: https://product-site.example/index.php?content=videos\n");
		await("URL opened: https://product-site.example\n");
		await("URL opened: https://software-vendor.example/docs/synetia/help/index.jsp\n");
		await("URL opened: mailto:helpdesk@software-vendor.example\n");
		// Each press opens the wizard dialog before the next drive call, which fills it.
		// pub400.com must be created and kept; wizard.example is created and then deleted.
		drive("press New connection");
		drive("dialog pub400.com");
		drive("press New connection");
		drive("dialog wizard.example");
		await("Connection created: pub400.com pub400.com");
		await("Connection deleted: wizard.example");
		assertFalse(output.toString().contains("Connection deleted: pub400.com"));
	}

	@Test
	void welcomeLinksOpenTheirUrls() throws Exception {
		// Links are found by prefix, so the full translated texts welcome.text4 and welcome.text6
		// select their links.
		for (String link : List.of("http://pub400.com", "RZKH", texts.getProperty("welcome.text4"), texts.getProperty("welcome.text6"))) {
			drive("link " + link);
		}
		await("URL opened: http://pub400.com\n");
		await("URL opened: http://rzkh.de\n");
		await("URL opened: https://github.com/OSSILE/OSSILE/blob/master/code_examples/rpg/hello.rpgle\n");
		await("URL opened: https://github.com/OSSILE/OSSILE\n");
	}

	@Test
	void debugOptionsOnPrintTheTrace() throws Exception {
		// Expects the trace line in the form "option key: message", here for the option
		// synetia.pub400/debug/general.
		await("synetia.pub400/debug/general: Making pub400 modifications\n");
	}
}
