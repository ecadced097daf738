package com.book.model;

import java.io.Serializable;

/**
 * A book-type row (btype). Only BTypeDAOImpl names it and nothing reads its properties, so it
 * declares none.
 */
public class BType implements Serializable {
}
