package com.welreza.phonex.object;

import java.io.Serializable;

/**
 * One phone number of a contact. Serializable so that it can travel in an intent's extras.
 */
public class ObjectContact implements Serializable {
    private long id;
    private String name;
    private String address;
    private String image;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
