/*
 * Starts the program once for the class, without -debug and with only x=another.example in its
 * connections file. Both tests then wait for lines the program prints.
 */
package synetia.pub400;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program started without debug options and with a connection to another system only.
 */
class NoPub400ConnectionTest extends ProgramTest {

	@BeforeAll
	static void startProgram() throws Exception {
		start("x=another.example\n");
	}

	@Test
	void otherSystemGoesAndPub400IsCreatedWithLibraryList() throws Exception {
		await("Connection deleted: x another.example");
		// The trailing newline makes the match exact, so the updated pub400 connection must end
		// with libraryList=true.
		await("Connection updated: pub400 pub400.com user= libraryList=true\n");
	}

	@Test
	void debugOptionsOffPrintNothing() throws Exception {
		// Waits for the update first, so the missing trace is checked after the program has done
		// its work, not merely before it started.
		await("Connection updated: pub400");
		assertFalse(output.toString().contains("Making pub400 modifications"));
	}
}
