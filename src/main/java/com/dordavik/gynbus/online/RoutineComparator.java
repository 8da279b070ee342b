/*
 * Orders routines by getStatus, so NOT_RUNNED (-1) sorts before RUNNED (1).
 */
package com.dordavik.gynbus.online;

import java.util.Comparator;

public class RoutineComparator implements Comparator<Routine> {

	@Override
	public int compare(Routine lhs, Routine rhs) {
		return (lhs.getStatus() - rhs.getStatus());
	}

}
