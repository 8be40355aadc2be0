package tms.util;

/**
 * Loaded by class in DoctorTheGame's constructor for the native side's system services; no Java members.
 */
public class SysService {
}
