package app.naming;

/**
 * Makes the file name under which a cache entry is stored from its key.
 */
public interface FileNameGenerator {

  String generate(String cacheKey);
}
