package com.torrorix.jdbc.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.Test;

/**
 * The asynchronous subscriber on an embedded ActiveMQ broker stops after its maximum of
 * messages.
 */
class LowLevelJmsSubscriberTest
{
	@Test
	void receivesUpToItsMaximumThenStops() throws Exception
	{
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(
				"vm://subscriber?broker.persistent=false&broker.useJmx=false");
		QueueConnection producerConnection = factory.createQueueConnection();
		JMSQueueConnection connection = null;
		try
		{
			QueueSession session = producerConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue queue = session.createQueue("ROWS.IN");
			QueueSender sender = session.createSender(queue);
			// A message without text is counted but does not reach the table.
			sender.send(session.createBytesMessage());
			for (int i = 1; i <= 5; i++)
			{
				sender.send(session.createTextMessage("row " + i));
			}

			connection = new JMSQueueConnection(factory);
			// The maximum of 3 takes the bytes message, row 1 and row 2.
			assertEquals(Arrays.asList("row 1", "row 2"), connection.receive("ROWS.IN", 3).getRows());
			// The messages beyond the maximum stay on the queue for the next subscriber, which
			// registers on the started connection and still gets its whole maximum.
			assertEquals(Arrays.asList("row 3", "row 4", "row 5"), connection.receive("ROWS.IN", 3).getRows());
		}
		finally
		{
			// Null when the setup failed before the subscriber was made.
			if (connection != null)
				connection.close();
			producerConnection.close();
		}
	}
}
