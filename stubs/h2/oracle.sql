-- Stand-in for Oracle's SYS_CONTEXT, which H2 lacks: SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA')
-- gives the connection's current schema; any other parameter gives NULL.
CREATE ALIAS IF NOT EXISTS SYS_CONTEXT AS $$
String sysContext(java.sql.Connection conexion, String espacio, String parametro) throws java.sql.SQLException {
	if ("USERENV".equalsIgnoreCase(espacio) && "CURRENT_SCHEMA".equalsIgnoreCase(parametro))
		return conexion.getSchema();
	return null;
}
$$;
