/*
 * Mutable bean with only the default constructor: every field starts null or 0 until its setter
 * runs, and getters return exactly what was last set, without checks or copies.
 */
package talrono.call.fake.uskeeb.fcall;

/**
 * One preset caller of the picture lists: name, drawable id of the picture and number.
 */
public class Model {

    private String name;
    private int image;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
