package examples;

import com.torrorix.jdbc.driver.JMSQueueConnection;

import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Plays the program that reads a queue through the JMS driver: puts the given texts on the queue,
 * receives up to the maximum of messages into a table and prints its rows.
 * <p>
 * Arguments: broker URL, queue name, maximum number of messages, then the texts to send.
 */
public class JmsQueueReceive
{
	public static void main(String[] pArgs) throws Exception
	{
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(pArgs[0]);
		QueueConnection producerConnection = factory.createQueueConnection();
		JMSQueueConnection connection = null;
		try
		{
			// Not transacted, so each send is delivered without a commit, before the driver reads
			// the queue.
			QueueSession session = producerConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			QueueSender sender = session.createSender(session.createQueue(pArgs[1]));
			// The texts start at index 3, after broker URL, queue name and maximum.
			for (int i = 3; i < pArgs.length; i++)
			{
				sender.send(session.createTextMessage(pArgs[i]));
			}
			// Built on the same factory, so the driver reads the broker the texts were just sent
			// to.
			connection = new JMSQueueConnection(factory);
			for (String row : connection.receive(pArgs[1], Long.parseLong(pArgs[2])).getRows())
			{
				System.out.println(row);
			}
		}
		finally
		{
			// The driver connection is null if anything failed before it was created.
			if (connection != null)
				connection.close();
			producerConnection.close();
		}
	}
}
