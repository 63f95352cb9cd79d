/* Stand-in for the portal framework's Process: a background job of a plug-in. The host calls
   initiate with the process's configuration item, then start, which runs runProcess on a thread of
   its own; on shutdown it calls terminate. */
package com.daldetix.portal.process;

import com.daldetix.portal.parser.bean.Item;

public abstract class Process {

	private Thread thread;

	/** Reads the configuration; a ProcessException means the process is not to be started. */
	public final void initiate(Item configuration) throws ProcessException {
		initiateProcess(configuration);
	}

	/** Runs runProcess on a new daemon thread named after the process class. */
	public synchronized void start() {
		thread = new Thread(new Runnable() {
			public void run() {
				runProcess();
			}
		}, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	/** Asks the process to stop, wakes its thread from any sleep, then lets it clean up. */
	public synchronized void terminate() {
		stopProcess();
		if (thread != null) {
			thread.interrupt();
		}
		terminateProcess();
		destroy();
	}

	protected abstract void initiateProcess(Item configuration) throws ProcessException;

	protected abstract void runProcess();

	/** Hook: a process with a loop sets its stop flag here. Nothing to do by default. */
	public void stopProcess() {
	}

	public abstract void terminateProcess();

	/** Hook: last clean-up after terminateProcess. Nothing to do by default. */
	public void destroy() {
	}
}
