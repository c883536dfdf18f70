/*
 * Stand-in of the HR layer's micro-service caller: runs the named method of the stand-in of the
 * named app service (see the map below) on the arguments; an unknown service or method fails.
 */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import standin.DynamicFormControlService;
import standin.StructProjectService;

public class HRMServiceHelper {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("hrcs/IHRCSDynamicFormControlService", new DynamicFormControlService());
        SERVICES.put("haos/IHAOSStructProjectService", new StructProjectService());
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        Object service = SERVICES.get(appId + "/" + serviceName);
        for (Method method : service == null ? new Method[0] : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new KDBizException("No service " + appId + "/" + serviceName + "." + methodName);
    }
}
