package com.solsatix.blowtorch2.lib.launcher;

/**
 * ReadyListener is an interface that is instantiated to check whether a connection is ready
 */
public interface ReadyListener
{
	/**
	 * Checks whether the given connection is ready
	 * @param mc - MudConnection
	 * @return true for ready and false for not ready
	 */
	public boolean ready(MudConnection mc);
	
	/**
	 * Modifies one connection using another
	 * @param mcSrc - the source MudConnection
	 * @param mcDst - the destination MudConnection
	 */
	public void modify(MudConnection mcSrc, MudConnection mcDst);
}
