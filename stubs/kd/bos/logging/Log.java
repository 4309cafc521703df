// Stand-in for the platform's Log. Not the platform's code.
package kd.bos.logging;

public interface Log {

    void info(String message);
}
