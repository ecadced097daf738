package com.book.model;

import java.io.Serializable;

/**
 * A book-author link row (ba). Only BaDAOImpl names it and nothing reads its properties, so it
 * declares none.
 */
public class Ba implements Serializable {
}
