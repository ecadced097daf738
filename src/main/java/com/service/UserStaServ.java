/*
 * Declares a single no-argument lookup returning the current UserState.
 */
package com.service;

import com.book.model.UserState;

public interface UserStaServ {

	
	public UserState getSta();

	


	
}
