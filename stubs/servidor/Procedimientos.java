/*
 * Stand-in for the central database's stored procedures that the app executes (part of the central server stand-in).
 * usp_GeneracionRVs_AGencias and usp_GeneracionRVs_AGenciasxEmbalaje group the despacho's loaded guías that have no
 * travel manifest yet into one manifest (relación de viaje) per destination regional.
 */
package servidor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Procedimientos {

	static void ejecutar(Connection db, String nombre, String[] argumentos) throws SQLException {
		if (!nombre.equalsIgnoreCase("usp_GeneracionRVs_AGencias") && !nombre.equalsIgnoreCase("usp_GeneracionRVs_AGenciasxEmbalaje")) {
			throw new SQLException("Could not find stored procedure '" + nombre + "'.");
		}
		generarRelacionesViaje(db, Integer.parseInt(argumentos[0]));
	}

	private static void generarRelacionesViaje(Connection db, int id) throws SQLException {
		int regionalOrigen = 0, agencia = 0;
		try (PreparedStatement ps = ServidorCentral.preparar(db, "select top 1 e.Cod_Regional, e.Cod_Agencia from T0400263 d"
				+ " inner join T0100018 e on d.Cod_Nomina = e.Cod_Nomina where d.Id = ?", id); ResultSet rs = ps.executeQuery()) {
			if (rs.next()) {
				regionalOrigen = rs.getInt(1);
				agencia = rs.getInt(2);
			}
		}
		Map<Integer, List<int[]>> porDestino = new LinkedHashMap<Integer, List<int[]>>();
		try (PreparedStatement ps = ServidorCentral.preparar(db, "select coalesce(a.Cod_RegionalD, c.Cod_Regional), a.Cod_Regional, a.Cod_FormaPago, a.Cons_GuiasU"
				+ " from T0400223 a left join T0400029 b on a.Cod_Regional = b.Cod_Regional and a.Cod_FormaPago = b.Cod_FormaPago and a.Cons_GuiasU = b.Cons_GuiasU"
				+ " left join T0200014 c on b.Cod_CiudadD = c.Cod_Ciudad"
				+ " where a.Id = ? and a.Num_RelacionV is null and a.Num_Unidades > 0 order by 1, 2, 3, 4", id); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				porDestino.computeIfAbsent(rs.getInt(1), k -> new ArrayList<int[]>()).add(new int[] { rs.getInt(2), rs.getInt(3), rs.getInt(4) });
			}
		}
		for (Map.Entry<Integer, List<int[]>> grupo : porDestino.entrySet()) {
			int numero;
			try (PreparedStatement ps = ServidorCentral.preparar(db, "select coalesce(max(Num_RelacionV), 0) + 1 from T0400014 where Cod_Regional = ?",
					regionalOrigen); ResultSet rs = ps.executeQuery()) {
				rs.next();
				numero = rs.getInt(1);
			}
			ServidorCentral.preparar(db, "insert into T0400014 (Cod_Regional, Num_RelacionV, Cod_Regional_DR, Cod_Oficina, Estado_RelacionV)"
					+ " values (?, ?, ?, ?, 'AB')", regionalOrigen, numero, grupo.getKey(), agencia).executeUpdate();
			for (int[] g : grupo.getValue()) {
				ServidorCentral.preparar(db, "insert into T0400016 (Cod_Regional_OR, Num_RelacionV, Cod_Regional, Cod_FormaPago, Cons_GuiasR) values (?, ?, ?, ?, ?)",
						regionalOrigen, numero, g[0], g[1], g[2]).executeUpdate();
				ServidorCentral.preparar(db, "update T0400223 set Num_RelacionV = ?, Cod_Regional_OR = ? where Id = ? and Cod_Regional = ? and Cod_FormaPago = ? and Cons_GuiasU = ?",
						numero, regionalOrigen, id, g[0], g[1], g[2]).executeUpdate();
			}
		}
		ServidorCentral.preparar(db, "update T0400232 set Mca_Procesado = 1 where Id = ?", id).executeUpdate();
	}
}
