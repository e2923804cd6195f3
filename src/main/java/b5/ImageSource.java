package b5;

public class ImageSource {
}
