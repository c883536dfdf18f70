/*
 * Stand-in of the platform's AlgoX: opens a job session, which here runs in memory.
 */
package kd.bos.algox;

public class AlgoX {

    public static JobSession createSession(String name, String title) {
        return new JobSession();
    }
}
