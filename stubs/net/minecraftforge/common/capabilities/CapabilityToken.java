// Stand-in for Forge's CapabilityToken (host): its anonymous subclass names the capability type.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    String getTypeName() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return type instanceof ParameterizedType p ? p.getRawType().getTypeName() : type.getTypeName();
    }
}
