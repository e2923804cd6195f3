package app.crypto;

/**
 * Marks a platform that can check stored data; start-up migrates the version store only with one.
 */
public class Digester {
}
