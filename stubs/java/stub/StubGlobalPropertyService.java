package stub;

import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/**
 * Stand-in for the launcher that loads Mixin mods: its global properties, kept in a map.
 */
public class StubGlobalPropertyService implements IGlobalPropertyService {
  private final Map<IPropertyKey, Object> properties = new HashMap<>();

  /** A key named by a string. */
  private record Key(String name) implements IPropertyKey {
  }

  @Override
  public IPropertyKey resolveKey(String name) {
    return new Key(name);
  }

  @Override
  public <T> T getProperty(IPropertyKey key) {
    return getProperty(key, null);
  }

  @Override
  public void setProperty(IPropertyKey key, Object value) {
    properties.put(key, value);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getProperty(IPropertyKey key, T defaultValue) {
    return (T) properties.getOrDefault(key, defaultValue);
  }

  @Override
  public String getPropertyString(IPropertyKey key, String defaultValue) {
    final Object value = properties.get(key);
    return value != null ? value.toString() : defaultValue;
  }
}
