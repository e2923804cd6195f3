package b5;

public class ColorBundle {
}
