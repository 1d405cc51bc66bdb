/*
 * Reads the agent's credential through JPSCredentialProvider from a file credential store, whose
 * location a system property sets for each test and an after-each method clears. A found entry
 * gives the user name and the password as characters. A key missing from the asked map fails as
 * OdiAgentException with a message naming the map and key. With no store property set, the lookup
 * fails as OdiRuntimeException wrapping a JpsException.
 */
package oracle.odi.runtime.agent.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.security.jps.JpsException;
import oracle.security.jps.service.ServiceLocator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent's credential read from the credential store.
 */
class AgentCredentialTest
{
  @TempDir
  File mDir;

  @AfterEach
  void clearStore()
  {
    // The property is JVM-wide, so it is cleared to keep each test's store from reaching the next.
    System.clearProperty(ServiceLocator.CREDSTORE_FILE_PROPERTY);
  }

  @Test
  void credentialOfTheMapAndKeyIsFoundAndAMissingOneFailsWithItsMessage() throws Exception
  {
    File store = new File(mDir, "cwallet.properties");
    // Entries read "map/key=user/password"; the password itself holds a slash and is expected back
    // whole, so only the first slash after '=' separates user from password.
    Files.write(store.toPath(), Arrays.asList("oracle.odi.credmap/AGENT_A=agent_user/pa/ss", "other/AGENT_B=x/y"));
    System.setProperty(ServiceLocator.CREDSTORE_FILE_PROPERTY, store.getPath());

    IAgentCredential credential = new JPSCredentialProvider("oracle.odi.credmap", "AGENT_A").getCredential();
    assertEquals("agent_user", credential.getUserName());
    // The password comes back as a char array, compared element by element.
    assertArrayEquals("pa/ss".toCharArray(), credential.getPassword());

    // AGENT_B exists only under another map, so the search is by map and key together.
    OdiAgentException e = assertThrows(OdiAgentException.class,
        () -> new JPSCredentialProvider("oracle.odi.credmap", "AGENT_B").getCredential());
    assertEquals("The agent cannot start: no credential for map oracle.odi.credmap and key AGENT_B in the credential store.",
        e.getMessage());
  }

  @Test
  void storeThatCannotBeLookedUpFailsAsOdiRuntimeException()
  {
    // No store property is set in this test, so the store cannot be located.
    OdiRuntimeException e = assertThrows(OdiRuntimeException.class,
        () -> new JPSCredentialProvider("oracle.odi.credmap", "AGENT_A").getCredential());
    assertTrue(e.getCause() instanceof JpsException);
  }
}
