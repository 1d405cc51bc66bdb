package com.torrorix.jdbc.driver;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * A connection to a JMS provider that reads the text messages of a queue into a table, through an
 * asynchronous subscriber.
 */
public class JMSQueueConnection
{
	private QueueConnection mQueueConnection = null;
	private QueueSession mQueueSession = null;

	public JMSQueueConnection(QueueConnectionFactory pFactory) throws JMSException
	{
		mQueueConnection = pFactory.createQueueConnection();
		mQueueSession = mQueueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	/**
	 * Receives messages of the queue until pMessageMaxNumber have arrived, and returns their texts as
	 * rows (a message that is not a text message counts but adds no row). Blocks until then.
	 */
	public FileSnpsTable receive(String pQueueName, long pMessageMaxNumber) throws Exception
	{
		FileSnpsTable table = new FileSnpsTable();
		QueueReceiver receiver = mQueueSession.createReceiver(mQueueSession.createQueue(pQueueName));
		try
		{
			JMSQueueAsyncSubscriber subscriber = new JMSQueueAsyncSubscriber(table, this, receiver, pMessageMaxNumber);
			// JMS holds delivery to listeners until the connection starts, so the subscriber is
			// built first.
			mQueueConnection.start();
			synchronized (subscriber)
			{
				// The loop re-checks quit after every wake-up, so a spurious wake-up or a notify
				// before quit is set keeps waiting. It never returns on its own if quit is never
				// set.
				while (!subscriber.quit)
				{
					// wait releases the subscriber's monitor, so another thread can set quit and
					// notify while holding it.
					subscriber.wait();
				}
			}
		}
		finally
		{
			// No message reaches the subscriber once it has quit; messages the receiver holds but did
			// not deliver go back to the queue when it closes.
			receiver.setMessageListener(null);
			receiver.close();
		}
		return table;
	}

	/**
	 * Adds the text of a text message to the table as a row.
	 */
	public void dispatchMessage(Message pMessage, FileSnpsTable pTable) throws JMSException
	{
		// A message of another type adds no row and throws instead; its ID is given for the log.
		if (!(pMessage instanceof TextMessage))
		{
			throw new JMSException("Not a text message: " + pMessage.getJMSMessageID());
		}
		pTable.addRow(((TextMessage) pMessage).getText());
	}

	public void close() throws JMSException
	{
		mQueueConnection.close();
	}
}
