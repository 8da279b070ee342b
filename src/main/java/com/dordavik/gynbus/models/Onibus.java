/*
 * A Serializable bus that adds nothing to Linha beyond a no-argument constructor.
 */
package com.dordavik.gynbus.models;

import java.io.Serializable;

public class Onibus extends Linha implements Serializable {

    private static final long serialVersionUID = 3382967669867853630L;


    public Onibus() {
        super();
    }

}
