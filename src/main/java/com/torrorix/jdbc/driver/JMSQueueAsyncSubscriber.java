package com.torrorix.jdbc.driver;

import com.torrorix.dwg.dbobj.SnpObject;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.QueueReceiver;

import oracle.odi.core.logging.CoreJDBCLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Hands each received message to the queue connection and signals waiting threads once the maximum
 * count is reached.
 */
public class JMSQueueAsyncSubscriber implements MessageListener
{
	private FileSnpsTable aStrategy = null;

	/**
	 * Queue connection that dispatches received messages
	 */
	private JMSQueueConnection aQueueConnection = null;

	/**
	 * Queue receiver
	 */
	private QueueReceiver aQueueReceiver = null;

	/**
	 * Set once the maximum number of messages has been received
	 */
	public boolean quit = false;

	private long messageReceivedCount = 0;

	private long messageMaxNumber = 0;

	/**
	 * Constructor for the <CODE>com.torrorix.jdbc.driver.JMSQueueAsyncSubscriber</CODE>
	 * class.
	 */
	public JMSQueueAsyncSubscriber(FileSnpsTable pStrategy, JMSQueueConnection pQueueConnection, QueueReceiver pTheReceiver, long pMessageMaxNumber) throws JMSException, Exception
	{
		aStrategy = pStrategy;
		aQueueConnection = pQueueConnection;
		aQueueReceiver = pTheReceiver;
		// Set before the listener is registered: messages can arrive before the constructor returns.
		messageMaxNumber = pMessageMaxNumber;
		aQueueReceiver.setMessageListener(this);
	}

	/**
	 * @param msg the received message
	 */
	public void onMessage(Message msg)
	{
		// Counted before dispatch, so a message that fails to dispatch still counts toward the
		// maximum.
		messageReceivedCount++;
		try
		{
			aQueueConnection.dispatchMessage(msg, aStrategy);
		}
		catch (JMSException e)
		{
			CoreJDBCLogger.LOGGER.log(OdiLevels.FINE, "JMS Queue async message processing error", e);
			SnpObject.log("Async onMessage : " + e.getMessage());
		}
		/**
		 * Notify the exit status
		 */
		synchronized (this)
		{
			// With a maximum of 0 or less, the first message already sets quit.
			if (messageReceivedCount >= messageMaxNumber)
			{
				quit = true;
				// Wakes threads waiting on this subscriber; they must check quit after waking.
				this.notifyAll();
				//Note that it is possible to wait more than a receive quantum
				//if one receive does not happen.
				try
				{
					// Waiting releases the monitor so a woken thread can act, and blocks this
					// delivery thread for up to one second.
					this.wait(1000);
				}
				catch (InterruptedException x)
				{
				}
			}
		}
	}
}
