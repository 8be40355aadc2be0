package tms.util;

/**
 * Loaded by class in DoctorTheGame's constructor for the native side's file access; no Java members.
 */
public class NdkFileUtil {
}
