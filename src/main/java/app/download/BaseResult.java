/*
 * Abstract base for download results; error holds the failure, if any.
 */
package app.download;

public abstract class BaseResult
{
    public Throwable error;
}
