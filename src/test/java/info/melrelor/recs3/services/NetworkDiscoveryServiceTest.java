package info.melrelor.recs3.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Which discovery announcements a master answers: a restarted master is answered, answers are not answered back.
 */
public class NetworkDiscoveryServiceTest {

	@Test
	public void answersNewAndRestartedMastersButNotAnswers() {
		assertTrue(NetworkDiscoveryService.isAnswered("B1|R|...", true));
		assertTrue(NetworkDiscoveryService.isAnswered("B0|R|...", false));
		assertFalse(NetworkDiscoveryService.isAnswered("B1|T|...", false));
		assertFalse(NetworkDiscoveryService.isAnswered("B10|T|...", false));
	}
}
